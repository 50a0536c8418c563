/*
 * Another server reply type that adds nothing to BaseResponse's fields.
 */
package ltd.pte.houdini.driven.models.responses;

public class IDResponse extends BaseResponse {
}
