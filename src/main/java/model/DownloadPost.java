/*
 * Immutable bundle of a progress bar, a button and a text view, together with a progress int and a
 * which selector, assembled through the nested Builder so one object carries both the views to
 * update and the values to show in them.
 */
package model;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadPost {
    private final ProgressBar progressBar;
    private final Button button;
    private final TextView text;
    private final int progress;
    private final int which;

    /**
     * Stores references to the views themselves, so a DownloadPost keeps those views reachable for
     * as long as it lives.
     */
    private DownloadPost(Builder builder) {
        this.progressBar = builder.progressBar;
        this.button = builder.button;
        this.text = builder.text;
        this.progress = builder.progress;
        this.which = builder.which;
    }

    public Button getButton() {
        return button;
    }

    public int getProgress() {
        return progress;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getText() {
        return text;
    }

    public int getWhich() {
        return which;
    }

    public static final class Builder {
        private ProgressBar progressBar;
        private Button button;
        private TextView text;
        private int progress;
        private int which;


        public Builder progressBar(ProgressBar val) {
            progressBar = val;
            return this;
        }

        public Builder button(Button val) {
            button = val;
            return this;
        }

        public Builder text(TextView val) {
            text = val;
            return this;
        }

        public Builder progress(int val) {
            progress = val;
            return this;
        }

        public Builder which(int val) {
            which = val;
            return this;
        }

        /**
         * Fields never set stay null for the views and zero for progress and which; build does no
         * check, so readers must expect those defaults.
         */
        public DownloadPost build() {
            return new DownloadPost(this);
        }
    }
}
