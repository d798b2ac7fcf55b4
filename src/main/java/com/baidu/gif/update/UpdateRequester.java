/*
 * Fetches update information through a remote service command and turns the reply into an
 * UpdateInfoBean passed to the listener. The result is NetworkError when the call fails or returns
 * null, NoAction when the reply is empty or has no Update_Android entry, and OK otherwise. The
 * bean is non-null only with OK.
 */
package com.baidu.gif.update;

import android.support.v4.util.Pair;

import com.baidu.sw.library.protocol.ZeusService;

import java.util.List;
import java.util.Map;

public class UpdateRequester {

  public static final int kUpdateTypeNone = 0;
  public static final int kUpdateTypeAlert = 1;
  public static final int kUpdateTypeForce = 2;

  public static enum Result {
    kRequestResultOK, kRequestResultNetworkError, kRequestResultNoAction
  }

  public static interface OnUpdateListener {
    public void onUpdate(Result res, UpdateInfoBean updateInfoBean);
  }
  
  /**
   * A non-static inner class, so instances are created through an UpdateRequester. Fields keep
   * their defaults (type None, null strings) for any key the reply leaves out.
   */
  public class UpdateInfoBean {

    private int updateType = kUpdateTypeNone;
    private String apkUrl = null;
    private String text = null;
    private String version = null;

    public int getUpdateType() {
      return updateType;
    }

    public void setUpdateType(int updateType) {
      this.updateType = updateType;
    }

    public String getApkUrl() {
      return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
      this.apkUrl = apkUrl;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }

    @Override
    public String toString() {
      return String.format("type=%d, url=%s, text=%s, version=%s", updateType, apkUrl, text, version);
    }
  }

  public void queryUpdate(final OnUpdateListener l) {
    ZeusService.getInstance().request(2102, null, new ZeusService.OnResponseListener() {
      @Override
      public void onResponse(int cmdID, List<Map<String, List<Pair<String, ?>>>> response, int errCode) {
        UpdateInfoBean updateInfoBean = null;
        Result res = Result.kRequestResultNetworkError;
        if (errCode == 0 && response != null) {
          res = Result.kRequestResultNoAction;
          if (response.size() > 0) {
            // Only the first map of the reply is read; any others are ignored.
            List<Pair<String, ?>> keyValues = response.get(0).get("Update_Android");
            if (keyValues != null) {
              res = Result.kRequestResultOK;
              updateInfoBean = new UpdateInfoBean();
              for (Pair<String, ?> keyValue : keyValues) {
                // Unknown keys are ignored, and for a repeated key the last one wins. The type
                // value must be a numeric string, otherwise parseInt throws NumberFormatException
                // inside this callback.
                if (keyValue.first.equals("type")) {
                  updateInfoBean.setUpdateType(Integer.parseInt((String) keyValue.second));
                } else if (keyValue.first.equals("url")) {
                  updateInfoBean.setApkUrl((String) keyValue.second);
                } else if (keyValue.first.equals("text")) {
                  updateInfoBean.setText((String) keyValue.second);
                } else if (keyValue.first.equals("version")) {
                  updateInfoBean.setVersion((String) keyValue.second);
                }
              }
            }
          }
        }

        // With a null listener the reply is still parsed, but the result is dropped.
        if (l != null) {
          l.onUpdate(res, updateInfoBean);
        }
      }
    });
  }
}
