/*
 * Response holding an array of SavedSearch objects, each printed through its own toString.
 */
package ltd.pte.houdini.driven.models.responses;

import java.util.Arrays;

import ltd.pte.houdini.driven.models.pojo.SavedSearch;

public class SavedSearchesResponse extends BaseResponse {
    private SavedSearch[] savedSearches;

    public SavedSearch[] getSavedSearches() {
        return savedSearches;
    }

    public void setSavedSearches(SavedSearch[] searches) {
        this.savedSearches = searches;
    }

    /**
     * Prints the inherited headers, message, status, page size, page and total count beside the
     * searches, then appends the parent's own text as well.
     */
    @Override
    public String toString() {
        return "SavedSearchesResponse{" +
                "headers=" + headers +
                ", message='" + message + '\'' +
                ", status=" + status +
                ", savedSearches=" + Arrays.toString(savedSearches) +
                ", pageSize=" + pageSize +
                ", page=" + page +
                ", totalCount=" + totalCount +
                "} " + super.toString();
    }
}
