package cn.garrotro.quanjia.http.volley;

/**
 * The server's reply could not be parsed.
 */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {
    /**
     * ImageRequest raises it when the bytes decode to no bitmap.
     */
    public ParseError(Throwable cause) {
        super(cause);
    }
}
