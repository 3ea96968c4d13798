/*
 * Immutable pair of a URL string and a File, created through the nested Builder.
 */
package model;

import java.io.File;

public class DownloadModel {
    private final String url;
    private final File file;

    private DownloadModel(Builder builder) {
        this.url = builder.url;
        this.file = builder.file;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        // Maps a null URL to the empty string, so callers can use the result without a null check;
        // the file gets no such default and may be null.
        return url == null ? "" : url;
    }

    public static final class Builder {
        private String url;
        private File file;


        public Builder setUrl(String val) {
            url = val;
            return this;
        }

        public Builder setFile(File val) {
            file = val;
            return this;
        }

        public DownloadModel build() {
            return new DownloadModel(this);
        }
    }
}
