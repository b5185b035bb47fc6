// Stand-in for mylhyl's permission callback (com.mylhyl.acp.AcpListener).
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
