/*
 * Stand-in for the ShareSDK one-key-share UI (not served by any registry): lets the caller change
 * what is shared to one platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
