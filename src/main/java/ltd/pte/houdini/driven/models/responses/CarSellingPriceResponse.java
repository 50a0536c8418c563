/*
 * Response with only the inherited status, message and paging fields; it declares nothing of its
 * own.
 */
package ltd.pte.houdini.driven.models.responses;

public class CarSellingPriceResponse extends BaseResponse {
}
