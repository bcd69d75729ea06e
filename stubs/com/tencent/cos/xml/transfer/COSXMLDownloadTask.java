// Stand-in for Tencent COS Android: COSXMLDownloadTask. The outcome is kept until a listener is
// set, so a listener set after the download finished still hears of it.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

/**
 * This stub supports only the result listener; the COS SDK's download task also offers progress
 * and state listeners and pause, resume and cancel.
 */
public class COSXMLDownloadTask {
    private final CosXmlService service;
    private final CosXmlRequest request;
    private final File saveFile;
    private CosXmlResultListener listener;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;
    private boolean done;

    COSXMLDownloadTask(CosXmlService service, String bucket, String cosPath, File saveFile) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.saveFile = saveFile;
    }

    void start() {
        new Thread(() -> {
            CosXmlResult res = null;
            CosXmlClientException ce = null;
            CosXmlServiceException se = null;
            try {
                int code = service.getObject(request.bucket, request.cosPath, saveFile);
                res = new CosXmlResult(code, service.objectUrl(request.bucket, request.cosPath));
            } catch (CosXmlServiceException e) {
                se = e;
            } catch (Exception e) {
                ce = new CosXmlClientException(-1, e.toString(), e);
            }
            CosXmlResultListener l;
            synchronized (this) {
                result = res;
                clientException = ce;
                serviceException = se;
                done = true;
                l = listener;
            }
            if (l != null) report(l);
        }, "cos-download").start();
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean finished;
        synchronized (this) {
            this.listener = listener;
            finished = done;
        }
        if (finished && listener != null) report(listener);
    }

    private void report(CosXmlResultListener l) {
        if (result != null) {
            l.onSuccess(request, result);
        } else {
            l.onFail(request, clientException, serviceException);
        }
    }
}
