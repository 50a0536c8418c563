/*
 * Response holding one SavedSearch beside the BaseResponse fields.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.SavedSearch;

public class SavedSearchResponse extends BaseResponse {
    private SavedSearch savedSearch;

    public SavedSearch getSavedSearch() {
        return savedSearch;
    }

    public void setSavedSearch(SavedSearch search) {
        this.savedSearch = search;
    }

    /**
     * Lists the inherited headers, message, status, page size, page and total count itself, then
     * also appends the parent's toString.
     */
    @Override
    public String toString() {
        return "SavedSearchResponse{" +
                "headers=" + headers +
                ", message='" + message + '\'' +
                ", status=" + status +
                ", pageSize=" + pageSize +
                ", page=" + page +
                ", savedSearch=" + savedSearch +
                ", totalCount=" + totalCount +
                "} " + super.toString();
    }
}
