// Stand-in for Baidu OCR's com.baidu.ocr.sdk.model.GeneralBasicParams (not served by any
// registry): what to recognise. Written from its caller (service.OcrClient).
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {
    private File imageFile;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
