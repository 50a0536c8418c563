// Stand-in for Branch's custom link data.
package io.branch.referral.util;

import java.util.LinkedHashMap;

public class ContentMetadata {
    public final LinkedHashMap<String, String> customMetadata = new LinkedHashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }
}
