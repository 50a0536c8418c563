/*
 * Builds a CurrentSellingInfo for Gson by handing each member of the JSON object to the
 * deserialization context, which applies whatever adapter the Gson instance has for that type. A
 * missing member makes JsonObject.get return null, and the context then yields null for it.
 * Selling price and mileage are guarded so that an absent value falls back to 0 or null. All
 * values are then copied into a new CurrentSellingInfo through its setters.
 */
package ltd.pte.houdini.driven.network.retrofit.deserializers;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import ltd.pte.houdini.driven.models.LtaOwnerIdType;
import ltd.pte.houdini.driven.models.pojo.CarplateCheckerData;
import ltd.pte.houdini.driven.models.pojo.CurrentSellingInfo;
import ltd.pte.houdini.driven.models.pojo.Listing;

public class CurrentSellingInfoDeserializer implements JsonDeserializer<CurrentSellingInfo> {

    @Override
    public CurrentSellingInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {


        JsonObject object = json.getAsJsonObject();

        // A TypeToken subclass captures the generic HashMap<String, Uri> type, which a class
        // literal cannot express, so map values are read as Uri rather than left as raw JSON.
        Type imageDescriptorUriMapType = new TypeToken<HashMap<String, Uri>>(){}.getType();

        // Nested objects go through the context, so an adapter for Listing or CarplateCheckerData
        // on the same Gson instance is used here.
        Listing listing = context.deserialize(
                object.get("listing"),
                Listing.class);

        CarplateCheckerData carplateCheckerData = context.deserialize(
                object.get("carplateCheckerData"),
                CarplateCheckerData.class);

        LtaOwnerIdType ltaOwnerIdType = context.deserialize(
                object.get("ltaOwnerIdType"),
                LtaOwnerIdType.class
        );

        String ltaOwnerId = context.deserialize(
                object.get("ltaOwnerId"),
                String.class
        );

        String carPlate = context.deserialize(
                object.get("carPlate"),
                String.class);

        String description = context.deserialize(
                object.get("description"),
                String.class);

        String contactName = context.deserialize(
                object.get("contactName"),
                String.class);

        String contactNumber = context.deserialize(
                object.get("contactNumber"),
                String.class
        );

        HashMap<String, Uri> imageDescriptorUriMap = context.deserialize(
                object.get("imageDescriptorUriMap"),
                imageDescriptorUriMapType);

        // When sellingPrice is absent the context returns null, and unboxing that into the
        // primitive int throws NullPointerException; the catch keeps the default of 0.
        int sellingPrice = 0;
        try {
             sellingPrice = context.deserialize(
                    object.get("sellingPrice"),
                    int.class
            );
        } catch (NullPointerException npe) { }

        // Kept as Integer so an absent mileage stays null instead of becoming 0.
        Integer mileage = null;
        try {
            mileage = context.deserialize(
                    object.get("mileage"),
                    Integer.class
            );
        } catch (NullPointerException npe) { }

        // Every member is set even when null, so callers must handle null for anything missing
        // from the JSON.
        CurrentSellingInfo currentSellingInfo = new CurrentSellingInfo();
        currentSellingInfo.setListing(listing);
        currentSellingInfo.setCarplateCheckerData(carplateCheckerData);
        currentSellingInfo.setLtaOwnerId(ltaOwnerId);
        currentSellingInfo.setLtaOwnerIdType(ltaOwnerIdType);
        currentSellingInfo.setCarPlate(carPlate);
        currentSellingInfo.setSellingPrice(sellingPrice);
        currentSellingInfo.setMileage(mileage);
        currentSellingInfo.setDescription(description);
        currentSellingInfo.setContactName(contactName);
        currentSellingInfo.setContactNumber(contactNumber);
        currentSellingInfo.setImageDescriptorUriMap(imageDescriptorUriMap);

        return currentSellingInfo;
    }
}
