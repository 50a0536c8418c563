/*
 * Gson adapter that turns a JSON string into an android.net.Uri by parsing its text.
 */
package ltd.pte.houdini.driven.network.retrofit.deserializers;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {
    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString gives the element's text, which Uri.parse turns into a Uri without further
        // checks.
        if(json.getAsString() == null) {
            return null;
        } else {
            return Uri.parse(json.getAsString());
        }
    }
}
