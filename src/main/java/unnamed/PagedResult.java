/*
 * Gson fills the fields from the JSON keys named in the annotations, so the Java names can differ;
 * the constructor builds a result locally with no items.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The envelope of every asset file and API reply: a status code, a message and the items.
 */
public class PagedResult<T> {
    @SerializedName("status")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("datas")
    private ArrayList<T> items;

    public PagedResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply carried no list.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    /**
     * True for status 200.
     */
    public boolean isSuccess() {
        // Only exactly 200 counts; any other status, including the 0 left by a reply without one,
        // is a failure.
        return code == 200;
    }
}
