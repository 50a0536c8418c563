// Stand-in for Branch's BranchUniversalObject: the short link is built here, with no server, as
// https://<branch.link.host>/<canonical identifier>?<custom data>&$og_title=<title>, so that
// Branch.initSession reads the same data back from it.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {
    private String canonicalIdentifier;
    private String title;
    private ContentMetadata metadata = new ContentMetadata();

    public enum CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The description, image and index mode are dropped here, while Branch keeps them with the
     * content.
     */
    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * The context, link properties and long-URL flag are ignored, while Branch asks its server for
     * the short link.
     */
    public String getShortUrl(Context context, LinkProperties linkProperties, boolean defaultToLongUrl) {
        Uri.Builder link = new Uri.Builder().scheme("https")
                .authority(System.getProperty("branch.link.host", "driven.link.example"))
                .appendEncodedPath(canonicalIdentifier);
        for (Map.Entry<String, String> entry : metadata.customMetadata.entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (title != null) {
            link.appendQueryParameter("$og_title", title);
        }
        return link.build().toString();
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        // The callback runs at once, before this returns, while Branch calls it later.
        callback.onLinkCreate(getShortUrl(context, linkProperties, false), null);
    }
}
