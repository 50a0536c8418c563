/*
 * Response holding an array of LoanPackage objects. toString prints each element through
 * Arrays.toString, which shows "null" for a null array, and then the parent's text.
 */
package ltd.pte.houdini.driven.models.responses;

import java.util.Arrays;

import ltd.pte.houdini.driven.models.pojo.LoanPackage;

public class LoanPackagesResponse extends BaseResponse {
    private LoanPackage[] loanPackages;

    public LoanPackage[] getLoanPackages() {
        return loanPackages;
    }

    public void setLoanPackages(LoanPackage[] loanPackages) {
        this.loanPackages = loanPackages;
    }

    @Override
    public String toString() {
        return "LoanPackagesResponse{" +
                "loanPackages=" + Arrays.toString(loanPackages) +
                "} " + super.toString();
    }
}
