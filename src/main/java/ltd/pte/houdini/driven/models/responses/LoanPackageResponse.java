/*
 * Response holding one LoanPackage beside the BaseResponse fields. Its toString prints the package
 * and then appends the parent's text.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.LoanPackage;

public class LoanPackageResponse extends BaseResponse {
    private LoanPackage loanPackage;

    public LoanPackage getLoanPackage() {
        return loanPackage;
    }

    public void setLoanPackage(LoanPackage loanPackage) {
        this.loanPackage = loanPackage;
    }

    @Override
    public String toString() {
        return "LoanPackageResponse{" +
                "loanPackage=" + loanPackage +
                "} " + super.toString();
    }
}
