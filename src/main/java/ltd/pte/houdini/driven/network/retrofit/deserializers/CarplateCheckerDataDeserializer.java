/*
 * Turns a JSON object holding a "carPlateFields" array of fName/fValue pairs into a
 * CarplateCheckerData for Gson. For each pair, the static name lists decide whether the value is
 * read as an int, a double, a yyyy-MM-dd date or a plain string. Pairs whose names are in
 * EXTRA_FIELD_NAMES are collected as ListingField entries. A switch then copies selected parsed
 * values into typed CarFields setters. The lists are shared static state, so changing one changes
 * how every later call parses that name.
 */
package ltd.pte.houdini.driven.network.retrofit.deserializers;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.CarFields;
import ltd.pte.houdini.driven.models.pojo.CarplateCheckerData;
import ltd.pte.houdini.driven.models.pojo.ListingField;

public class CarplateCheckerDataDeserializer implements JsonDeserializer<CarplateCheckerData> {

    /**
     * Log tag used when a date value fails to parse.
     */
    public static final String TAG = CarplateCheckerDataDeserializer.class.getSimpleName();

    /**
     * Keys as they appear in fName; many of them are matched by the switch in deserialize to fill
     * CarFields.
     */
    public static final String OWNERS = "owners";
    public static final String CAR_MAKE = "carMake";
    public static final String COE = "coe";
    public static final String OMV = "omv";
    public static final String POWER = "power";
    public static final String ENGINE_CAP = "engineCap";
    public static final String ARF = "arf";
    public static final String ROAD_TAX = "roadTax";
    public static final String REGISTRATION_DATE = "registrationDate";
    public static final String CAR_MODEL = "carModel";
    public static final String CAR_TYPE = "carType";
    public static final String CAR_COLOR = "carColor";
    public static final String COE_EXPIRY_DATE = "coeExpiryDate";
    public static final String TRANSMISSION = "transmission";
    public static final String PARF = "parf";
    public static final String SELLING_PRICE = "sellingPrice";
    public static final String DEPRECIATION = "depreciation";
    public static final String MILEAGE = "mileage";
    public static final String EMISSION = "emission";

    /**
     * Human-readable keys; these make up EXTRA_FIELD_NAMES, so pairs with these names are kept as
     * ListingField entries rather than set on CarFields.
     */
    public static final String INTENDED_DEREGISTRATION_DATE = "Intended De-registration Date";
    public static final String VEHICLE_ATTACHMENT = "Vehicle Attachement 1";
    public static final String COE_PERIOD = "COE Period(Years)";
    public static final String MAX_LADEN_WEIGHT = "Maximum Laden Weight";
    public static final String LATE_RENEWAL_FEE = "Late Renewal Fee Payable";
    public static final String NEW_ROAD_TAX_EXPIRY_DATE = "New Road Tax Expiry Date";
    public static final String NETT_ROAD_TAX_AMT = "Nett Road Tax Amount";
    public static final String NEW_ROAD_TAX_START_DATE = "New Road Tax Start Date";
    public static final String UNLADEN_WEIGHT = "Unladen Weight";
    public static final String OWNER_ID = "Owner ID";
    public static final String ENGINE_NO = "Engine No.";
    public static final String CURRENT_ROAD_TAX_EXPIRY_DATE = "Current Road Tax Expiry Date";
    public static final String INTENDED_TRANSFER_DATE = "Intended Transfer Date";
    public static final String VEHICLE_TO_BE_EXPORTED = "Vehicle to be Exported";
    public static final String VEHICLE_SCHEME = "Vehicle Scheme";
    public static final String YEAR_OF_MANUFACTURE = "Year Of Manufacture";
    public static final String COE_CATEGORY = "COE Category";
    public static final String FIRST_REGISTRATION_DATE = "First Registration Date";
    public static final String OWNER_ID_TYPE = "Owner ID Type";
    public static final String TOTAL_REBATE_AMOUNT = "Total Rebate Amount";
    public static final String QP_PAID = "QP Paid";
    public static final String VEHICLE_NO = "Vehicle No.";
    public static final String INSPECTION_DUE_DATE = "Inspection Due Date";
    public static final String PROPELLANT = "Propellant";
    public static final String PARF_ELIGIBILITY = "PARF Eligibility";
    public static final String CHASSIS_NO = "Chassis No.";
    public static final String COE_REBATE_AMT = "COE Rebate Amount";
    public static final String NETT_ROAD_TOTAL_AMOUNT_PAYABLE = "Nett Road Total Amount Payable";
    public static final String MANUFACTURING_YEAR = "Manufacturing Year";
    public static final String NETT_ROAD_TAX_AMOUNT_AFTER_GST = "Nett Road Tax Amount After GST";
    public static final String ROAD_TAX_EXPIRY_DATE = "Road Tax Expiry Date";
    public static final String PARF_EXPIRY_DATE = "PARF Eligibility Expiry Date";

    // Listing fields to be populated
    public static ArrayList<String> CAR_FIELD_NAMES = new ArrayList<>(Arrays.asList(
            OWNERS,
            CAR_MAKE,
            COE,
            OMV,
            POWER,
            ENGINE_CAP,
            ARF,
            ROAD_TAX,
            REGISTRATION_DATE,
            CAR_MODEL,
            CAR_TYPE,
            CAR_COLOR,
            COE_EXPIRY_DATE,
            TRANSMISSION,
            PARF,
            SELLING_PRICE,
            DEPRECIATION,
            MILEAGE
    ));


    /**
     * Membership here alone decides whether a pair is added to extraFields, regardless of which
     * type branch parsed it; lookups use contains, a linear scan per pair.
     */
    public static ArrayList<String> EXTRA_FIELD_NAMES = new ArrayList<>(Arrays.asList(
                    INTENDED_DEREGISTRATION_DATE,
                    VEHICLE_ATTACHMENT,
                    COE_PERIOD,
                    MAX_LADEN_WEIGHT,
                    LATE_RENEWAL_FEE,
                    NEW_ROAD_TAX_EXPIRY_DATE,
                    NETT_ROAD_TAX_AMT,
                    NEW_ROAD_TAX_START_DATE,
                    UNLADEN_WEIGHT,
                    OWNER_ID,
                    ENGINE_NO,
                    CURRENT_ROAD_TAX_EXPIRY_DATE,
                    INTENDED_TRANSFER_DATE,
                    VEHICLE_TO_BE_EXPORTED,
                    VEHICLE_SCHEME,
                    YEAR_OF_MANUFACTURE,
                    COE_CATEGORY,
                    FIRST_REGISTRATION_DATE,
                    OWNER_ID_TYPE,
                    TOTAL_REBATE_AMOUNT,
                    QP_PAID,
                    VEHICLE_NO,
                    INSPECTION_DUE_DATE,
                    PROPELLANT,
                    PARF_ELIGIBILITY,
                    CHASSIS_NO,
                    COE_REBATE_AMT,
                    PARF_ELIGIBILITY,
                    NETT_ROAD_TOTAL_AMOUNT_PAYABLE,
                    MANUFACTURING_YEAR,
                    NETT_ROAD_TAX_AMOUNT_AFTER_GST,
                    ROAD_TAX_EXPIRY_DATE,
                    PARF_EXPIRY_DATE
            )
    );


    // Fields whose values are parsed as integers
    public static ArrayList<String> INT_FIELDS = new ArrayList<>(Arrays.asList(
        MILEAGE,
        OWNERS,
        YEAR_OF_MANUFACTURE,
        MANUFACTURING_YEAR,
        SELLING_PRICE,
        COE_PERIOD
    ));

    // Fields whose values are parsed as doubles
    public static ArrayList<String> DOUBLE_FIELDS = new ArrayList<>(Arrays.asList(
            COE,
            OMV,
            POWER,
            ENGINE_CAP,
            ARF,
            ROAD_TAX,
            PARF,
            MAX_LADEN_WEIGHT,
            LATE_RENEWAL_FEE,
            NETT_ROAD_TAX_AMT,
            UNLADEN_WEIGHT,
            TOTAL_REBATE_AMOUNT,
            COE_REBATE_AMT,
            NETT_ROAD_TOTAL_AMOUNT_PAYABLE,
            NETT_ROAD_TAX_AMOUNT_AFTER_GST,
            DEPRECIATION,
            EMISSION
    ));

    /**
     * Names whose values are parsed as yyyy-MM-dd and stored as java.sql.Date on CarFields.
     */
    public static ArrayList<String> DATE_FIELDS = new ArrayList<>(Arrays.asList(
            COE_EXPIRY_DATE,
            REGISTRATION_DATE
    ));

    public CarplateCheckerDataDeserializer() {

    }

    /**
     * Expects json to be an object with a "carPlateFields" array whose elements are objects with
     * "fName" and "fValue"; if a member is absent, JsonObject.get returns null and the next getAs
     * call throws NullPointerException, so one malformed pair fails the whole result.
     */
    @Override
    public CarplateCheckerData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Starts empty; only the properties matched by the switch below are ever set, and names
        // that never appear leave their property unset.
        CarFields carFields = new CarFields();
        List<ListingField> extraFields = new ArrayList<>();

        // An empty array yields empty CarFields and an empty extra-field list.
        JsonArray carPlateFields = json.getAsJsonObject()
                .get("carPlateFields")
                .getAsJsonArray();

        // Used for parsing values into appropriate data type.
        Double tempDouble = null;
        // The temps live outside the loop and keep their values between iterations; each switch
        // case reads the temp filled by the branch for that same name, e.g. OWNERS is in
        // INT_FIELDS, so its case reads the tempInt parsed just above.
        Integer tempInt = null;
        Date tempDate = null;

        for(int i = 0 ; i < carPlateFields.size(); i++) {
            ListingField lf = new ListingField();

            JsonObject pair = carPlateFields
                    .get(i)
                    .getAsJsonObject();

            // The name picks both the parse branch and the switch case, so it must match the
            // constants exactly, including case and spacing.
            String fName = pair.get("fName").getAsString();
            String fValue;


            // Use string to represent value for EXTRA FIELDS.
            if (INT_FIELDS.contains(fName)) {
                // getAsInt accepts a JSON number or numeric string, so 3 or "3" both give 3,
                // stored as the string "3".
                tempInt = pair.get("fValue").getAsInt();
                fValue = String.valueOf(tempInt);
                lf.setFValue(fValue);
            } else if(DOUBLE_FIELDS.contains(fName)) {
                // Values are normalised through Double, so an fValue of 1998 becomes tempDouble
                // 1998.0 and the stored string "1998.0".
                tempDouble = pair.get("fValue").getAsDouble();
                fValue = String.valueOf(tempDouble);
                lf.setFValue(fValue);
            } else if (DATE_FIELDS.contains(fName)) {
                fValue = pair.get("fValue").getAsString();
                // Reset before parsing so a failed parse leaves null here rather than the date
                // from an earlier pair.
                tempDate = null;
                try {
                    // The parsed date is carried over as epoch milliseconds, e.g. "2019-03-15"
                    // becomes a java.sql.Date for that day.
                    tempDate = new Date(Utility.parseDateString(fValue, "yyyy-MM-dd").getTime());
                } catch (ParseException e) {
                    // A bad date is only logged; the loop carries on and the matching CarFields
                    // date is set to null.
                    Log.e(TAG, e.getMessage());
                }
            } else {
                // Any other name is kept as text; getAsString also returns the text of a JSON
                // number.
                fValue = pair.get("fValue").getAsString();
                lf.setFValue(fValue);
            }
            lf.setFName(fName);

            // Independent of the type branch, e.g. "COE Period(Years)" is in INT_FIELDS and here,
            // so its entry holds the normalised int string.
            if(EXTRA_FIELD_NAMES.contains(fName)) {
                extraFields.add(lf);
            }

            // Names without a case, such as SELLING_PRICE and every extra-field name, fall through
            // to default and do not touch CarFields.
            switch (fName) {
                // Reads tempDate, which is null when the date failed to parse.
                case REGISTRATION_DATE: carFields.setRegistrationDate(tempDate);
                    break;
                case COE_EXPIRY_DATE: carFields.setCoeExpiryDate(tempDate);
                    break;
                case CAR_MAKE: carFields.setCarMake(fValue);
                    break;
                case CAR_TYPE: carFields.setCarType(fValue);
                    break;
                case CAR_MODEL: carFields.setCarModel(fValue);
                    break;
                case CAR_COLOR: carFields.setCarColor(fValue);
                    break;
                case OWNERS: carFields.setOwners(tempInt);
                    break;
                case ROAD_TAX: carFields.setRoadTax(tempDouble);
                    break;
                case TRANSMISSION: carFields.setTransmission(fValue);
                    break;
                case ENGINE_CAP: carFields.setEngineCap(tempDouble);
                    break;
                case POWER: carFields.setPower(tempDouble);
                    break;
                case MILEAGE: carFields.setMileage(tempInt);
                    break;
                case COE: carFields.setCoe(tempDouble);
                    break;
                case OMV: carFields.setOmv(tempDouble);
                    break;
                case PARF: carFields.setParf(tempDouble);
                    break;
                case DEPRECIATION: carFields.setDepreciation(tempDouble);
                    break;
                case EMISSION: carFields.setEmission(tempDouble);
                    break;
                case ARF: carFields.setArf(tempDouble);
                    break;
                default:
                    break;
            }
        }
        // Wraps the typed fields and the extra-field list in one result object.
        CarplateCheckerData carplateCheckerData = new CarplateCheckerData();
        carplateCheckerData.setListingCarFields(carFields);
        carplateCheckerData.setExtraFields(extraFields);

        return carplateCheckerData;
    }
}
