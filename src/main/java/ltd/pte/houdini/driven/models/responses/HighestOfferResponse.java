/*
 * Server reply carrying only the base status and message, nothing more.
 */
package ltd.pte.houdini.driven.models.responses;

public class HighestOfferResponse extends BaseResponse {
}
