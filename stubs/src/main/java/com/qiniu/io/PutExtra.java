// Stand-in for the Qiniu upload SDK's PutExtra: extra upload parameters.
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {
    public HashMap<String, String> params;
}
