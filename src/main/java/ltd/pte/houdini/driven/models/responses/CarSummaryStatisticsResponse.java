/*
 * Declares no fields of its own, so only the inherited status, message and paging values are read.
 */
package ltd.pte.houdini.driven.models.responses;

public class CarSummaryStatisticsResponse extends BaseResponse {
}
