/*
 * Maps two-digit industry classification codes to their descriptions, one constant per code,
 * declared in ascending code order. getSICCodesFromString and isMember both scan values() and
 * compare the code string exactly, so lookup is linear in the number of constants and leading
 * zeros matter. getList copies every constant into a fresh list of SICCode objects carrying the
 * same code and description, for callers that need plain data rather than enum constants.
 */
package za.co.torbeto.phoenix.common.global.business.enums;

import java.util.ArrayList;
import java.util.List;

import za.co.torbeto.phoenix.common.global.business.dto.SICCode;

public enum SICCodes {

    /**
     * Codes are held as strings so values below 10 keep their leading zero; "01" matches this
     * constant but "1" matches nothing.
     */
    CROP_AND_ANIMAL("01", "Crop and animal production, hunting and related service activities"),
    FORESTRY_AND_LOGGING("02", "Forestry and logging"),
    FISHING("03", "Fishing and aquaculture"),
    /**
     * Codes are not contiguous: "04" has no constant, nor do others such as "34", "40" and "44",
     * so lookups of those strings yield null or false.
     */
    MINING_COAL("05", "Mining of coal and lignite"),
    EXTRACTION_OF_CRUDE("06", "Extraction of crude petroleum and natural gas"),
    MINING_METAL("07", "Mining of metal ores"),
    OTHER_MINING("08", "Other mining and quarrying"),
    MINING_SUPPORT("09", "Mining support service activities"),
    MANUFACTURING_FOOD("10", "Manufacturing of food products"),
    MANUFACTURING_BEVERAGES("11", "Manufacturing of beverages"),
    MANUFACTURING_TOBACCO("12", "Manufacturing of tobacco products"),
    MANUFACTURING_TEXTTILE("13", "Manufacturing of textiles"),
    MANUFACTURING_WEARING("14", "Manufacturing of wearing apparel"),
    MANUFACTURING_LEATHER("15", "Manufacturing of leather and related products"),
    MANUFACTURING_WOOD("16", "Manufacturing of wood and of product of wood and cork, except furniture, manufacture of articles of straw and plaiting materials"),
    MANUFACTURING_PAPER("17", "Manufacturing of paper and paper products"),
    PRINTING("18", "Printing and reproduction of recorded media"),
    MANUFACTURE_OF_COKE_AND_PETROLEUM("19", "Manufacture of coke and refined petroleum products"),
    MANUFACTURE_CHEMICALS("20", "Manufacture of chemicals and chemical products"),
    MANUFACTURE_PHARMA("21", "Manufacture of pharmaceuticals, medicinal chemical and botanical products"),
    MANUFACTURE_RUBBER_AND_PLASTIC("22", "Manufacture of rubber and plastic products"),
    MANUFACTURE_NON_METALICS("23", "Manufacture of other non-metallic mineral products"),
    MANUFACTURE_BASIC_METALS("24", "Manufacture of basic metals"),
    MANUFACTURE_FABRICATED_METAL("25", "Manufacture of fabricated metal products, except machinery and equipment"),
    MANUFACTURE_COMPUTER("26", "Manufacture of  computer, electronic and optical products"),
    MANUFACTURE_ELECTRICAL("27", "Manufacture of  electrical equipment"),
    MANUFACTURE_MACHINERY("28", "Manufacture of  machinery and equipment n.e.c."),
    MANUFACTURE_MOTOR_VEHICLE("29", "Manufacture of motor vehicles, trailers and semi-trailers"),
    MANUFACTURE_OTHER_TRANSPORT("30", "Manufacture of other transport equipment"),
    /**
     * Four-digit numbers inside descriptions, such as 2393 here, are only part of the text; every
     * constant's code is two digits, so no lookup resolves them.
     */
    MANUFACTURE_FURNITURE("31", "Manufacture of furniture (for manufacture of furniture of ceramics, concrete and stone, see 2393, 2395, 2396)"),
    MANUFACTURE_OTHER("32", "Other manufacturing"),

    REPAIR_MACHINERY("33", "Repair and installation of machinery and equipment"),

    ELECTRICITY_GAS_SUPPLY("35", "Electricity, gas, steam and air conditioning supply"),

    WATER_COLLECTION_AND_SUPPLY("36", "Water collection, treatment and supply"),
    SEWERAGE("37", "Sewerage"),
    WASTE_COLLECTION("38", "Waste collection, treatment and disposal activities, materials recovery"),
    REMEDIATION_ACTIVITIES("39", "Remediation activities and other waste management services"),

    CONSTRUCTION_OF_BUILDINGS("41", "Construction of buildings (for erection of complete prefabricated constructions from self-manufactured parts not of concrete, see divisions 16 and 25)"),
    CIVIL_ENGINEERING("42", "Civil engineering"),
    SPECIALISED_CONSTRUCTION("43", "Specialised construction activities"),

    WHOLESALE_AND_TRADE_AND_REPAIR_OF_MOTOR_VEHICLES("45", "Wholesale and retail trade and repair of motor vehicles and motorcycles"),
    WHOLESALE_TRADE_EXCEPT_MOTOR_VEHICLES("46", "Wholesale trade, except of motor vehicles and motorcycles (for activities of commission agents for motor vehicles, see 4510)"),
    RETAIL_TRADE_EXCEPT_MOTOR_VEHICLES("47", "Retail trade, except of motor vehicles and motorcycles"),

    LAND_TRANSPORT("49", "Land transport and transport via pipelines"),
    WATER_TRANSPORT("50", "Water transport"),
    AIR_TRANSPORT("51", "Air transport"),
    WAREHOUSING("52", "Warehousing and support activities for transportation"),
    POSTAL_AND_COURIER("53", "Postal and courier activities"),

    ACCOMODATION("55", "Accommodation"),
    FOOD_AND_BEVERAGE_SERVICE("56", "Food and beverage service activities"),

    PUBLISHING("58", "Publishing activities"),
    MOTION_PICTURE_VIDEO_TV_PRODUCTION("59", "Motion picture, video and television programme production, sound recording and music publishing activities"),
    PROGRAMMING_AND_BROADCASTING("60", "Programming and broadcasting activities"),
    TELECOMMUNICATIONS("61", "Telecommunications (for telecommunications resellers, see 6190)"),
    COMPUTER_PROGRAMMING("62", "Computer programming, consultancy and related activities"),
    INFORMATION_SERVICES("63", "Information service activities"),

    FINANCIAL_SERVICES_EXCEPT_INSURANCE_AND_PENSION("64", "Financial service activities, except insurance and pension funding"),
    INSURANCE_AND_PENSION("65", "Insurance, reinsurance and pension funding, except compulsory social security"),
    AUXILIARY_FINANCIAL_SERVICES("66", "Activities auxiliary to financial service and insurance activities"),

    REAL_ESTATE("68", "Real estate activities"),

    LEGAL_AND_ACCOUNTING("69", "Legal and accounting activities"),
    ACTIVITIES_OF_HEAD_OFFICES("70", "Activities of head offices, management consultancy activities"),
    ARCHITECTURAL_AND_ENGINEERING("71", "Architectural and engineering activities, technical testing and analysis"),
    SCIENTIFIC_RESEARCH("72", "Scientific research and development"),
    ADVERTISING("73", "Advertising and market research"),
    OTHER_PROFESSIONAL("74", "Other professional, scientific and technical activities"),
    VETERINARY("75", "Veterinary activities"),

    RENTAL_AND_LEASE("77", "Rental and leasing activities"),
    EMPLOYMENT_ACTIVITIES("78", "Employment activities"),
    TRAVEL("79", "Travel agency, tour operator, reservation service and related activities"),
    SECURITY_AND_INVESTIGATION("80", "Security and investigation activities"),
    SERVICES_TO_BUILDINGS("81", "Services to buildings and landscape activities"),
    OFFICE_ADMINISTRATIVE("82", "Office administrative, office support and other business support activities"),

    PUBLIC_ADMINISTRATION_AND_DEFENSE("84", "Public administration and defence, compulsory social security"),

    EDUCATION("85", "Education"),

    HUMAN_HEALTH("86", "Human health activities"),
    RESIDENTIAL_CARE("87", "Residential care activities"),
    SOCIAL_WORK("88", "Social work activities without accommodation"),

    CREATIVE_ARTS("90", "Creative, arts and entertainment activities"),
    LIBRARIES_AND_MUSEUMS("91", "Libraries, archives, museums and other cultural activities"),
    GAMBLING_AND_BETTING("92", "Gambling and betting activities"),
    SPORTS_AND_AMUSEMENT("93", "Sports activities and amusement and recreation activities"),

    MEMBERSHIP_ORGANISATIONS("94", "Activities of membership organizations"),
    REPAIR_OF_COMPUTERS_AND_HOUSEHOLD_GOODS("95", "Repair of computers and personal and household goods"),
    OTHER_PERSONAL_SERVICES("96", "Other personal  service activities"),

    ACTIVITIES_OF_HOUSEHOLDS_AS_EMPLOYERS("97", "Activities of households as employers of domestic personnel"),
    UNDIFFERENTIATED_GOODS("98", "Undifferentiated goods- and services-producing activities of private households for own use"),

    EXTRATERRITORIAL_ORGANISATIONS("99", "Activities of extraterritorial organizations and bodies, not economically active, people, unemployed people etc.");

    /**
     * Lookup key compared by exact string equality in getSICCodesFromString and isMember; each
     * constant's value is distinct, so at most one constant can match.
     */
    private final String code;
    /**
     * Human-readable label passed unchanged into SICCode by getList and printed by toString.
     */
    private final String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Enum constructors are private, so the set of codes is fixed to the constants above.
     */
    private SICCodes(final String code,  final String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        // Produces a debugging form rather than the bare label: MINING_COAL gives "code=05,
        // description=Mining of coal and lignite", so code that wants just the label must call
        // getDescription.
        return String.format("code=%s, description=%s", code, description);
    }

    /**
     * Walks values() in declaration order and returns the first constant whose code equals
     * codeString; for example "05" returns MINING_COAL.
     */
    public static SICCodes getSICCodesFromString(String codeString) {
        for (SICCodes value : SICCodes.values()) {
            if (value.getCode().equals(codeString))
                return value;
        }
        // Reached for unknown codes, for codes without their leading zero such as "5", and for
        // null input, since equals(null) is false; callers must handle the null result.
        return null;
    }
    /**
     * Builds a new ArrayList on each call, so callers may modify the result without affecting
     * later calls; order follows declaration, hence ascending code.
     */
    public static List<SICCode> getList(){
        List<SICCode> list = new ArrayList<>();
        for (SICCodes value : SICCodes.values()) {
            // Each SICCode is built from the code and description only; the constant name is not
            // carried across.
            list.add( new SICCode(value.getCode(), value.getDescription()));
        }
        return list;
    };

    /**
     * Uses the same exact comparison as getSICCodesFromString but returns a boolean; it is true
     * exactly when that method would return non-null, and null input gives false.
     */
    public static boolean isMember(String type) {
        for (SICCodes value : SICCodes.values()) {
            if (value.code.equals(type)) return true;
        }
        return false;
    }
}
