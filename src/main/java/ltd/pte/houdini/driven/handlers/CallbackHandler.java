/*
 * Receives the outcome of a queued request: onSuccess gets the typed response together with an
 * ErrorResponse, and onFailure gets only an ErrorResponse.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;

public interface CallbackHandler<R extends BaseResponse> {
    public abstract void onSuccess(R responseBase, ErrorResponse errorResponse);
    public abstract void onFailure(ErrorResponse errorResponse);
}
