package ir.norsabex.lib.Easywaylocation;

/** An address found for a place; AddressCallBack is where it is delivered. */
public class LocationData {

    public interface AddressCallBack {
        void locationData(LocationData locationData);
    }
}
