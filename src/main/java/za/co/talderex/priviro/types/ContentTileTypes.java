package za.co.talderex.priviro.types;

public enum ContentTileTypes {

    /**
     * Each tile constant's toString gives its tile name, so TILE_3 prints as "destination_tile".
     */
    TILE_0("source_tile"),
    TILE_1("second_tile"),
    TILE_2("third_tile"),
    TILE_3("destination_tile");

    String type;

    private ContentTileTypes(String str){
        type= str;
    }

    @Override
    public String toString(){
        return type;
    }
}
