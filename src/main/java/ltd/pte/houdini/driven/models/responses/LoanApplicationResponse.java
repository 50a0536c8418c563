/*
 * Response pairing a loan application with its chat Channel, both held beside the BaseResponse
 * fields.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Channel;
import ltd.pte.houdini.driven.models.pojo.LoanApplication;

public class LoanApplicationResponse extends BaseResponse {

    private LoanApplication loanApplication;
    private Channel chatChannel;

    public LoanApplication getLoanApplication() {
        return loanApplication;
    }

    public void setLoanApplication(LoanApplication loanApplication) {
        this.loanApplication = loanApplication;
    }

    public Channel getChatChannel() {
        return chatChannel;
    }

    public void setChatChannel(Channel chatChannel) {
        this.chatChannel = chatChannel;
    }

    @Override
    public String toString() {
        // Prints both objects inside braces and then appends the parent's toString after the
        // closing brace.
        return "LoanApplicationResponse{" +
                "loanApplication=" + loanApplication +
                ", chatChannel=" + chatChannel +
                "} " + super.toString();
    }
}
