/* Stand-in for the integration server's pub.string services: base64Encode turns "bytes" into the Base64 text "value". */
package pub;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Base64;

public class string {
    public static void base64Encode(IData pipeline) {
        IDataCursor cur = pipeline.getCursor();
        byte[] bytes = (byte[]) IDataUtil.get(cur, "bytes");
        IDataUtil.put(cur, "value", Base64.getEncoder().encodeToString(bytes));
    }
}
