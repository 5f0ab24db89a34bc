package demo;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/** A format service, demo.format:number, as a schema's field names it (README shows it at work). */
public class format {

    /** Digits only; read without leading zeros, written back padded with zeros to minLength. */
    public static void number(IData pipeline) {
        IDataCursor cur = pipeline.getCursor();
        String value = IDataUtil.getString(cur, "value");
        if (!value.matches("[0-9]+")) {
            IDataUtil.put(cur, "meetsFormat", "false");
            IDataUtil.put(cur, "errorMessage", "not a number: " + value);
        } else if ("convertToValues".equals(IDataUtil.getString(cur, "direction"))) {
            // Long.parseLong drops leading zeros, so "0042" becomes "42".
            IDataUtil.put(cur, "formattedValue", String.valueOf(Long.parseLong(value)));
        } else {
            String min = IDataUtil.getString(cur, "minLength");
            // With minLength 5, 42 becomes "00042"; a missing minLength gives width 1, so there is
            // no padding.
            IDataUtil.put(cur, "formattedValue", String.format("%0" + (min == null ? 1 : min) + "d", Long.parseLong(value)));
        }
    }
}
