/*
 * Lifecycle states of a download, each supplying a short user-facing message and a flag for
 * whether it counts as a negative outcome. Undefined, DownloadError, RejectedOnDuplicate and
 * InvalidTask are negative; Canceled is not, nor are the normal states Queued, Running, Paused and
 * DownloadComplete.
 */
package com.elbeto.download;

/***************************************************
 * This is the possible status of a download task.
 ***************************************************/
public enum TaskStatus {

    /**
     * Default status of a new DownloadItem, and it reports as negative.
     */
    Undefined {
        @Override
        public boolean isNegativeResult() {
            return true;
        }

        @Override
        public String message() {
            return "status unknown";
        }
    },

    Queued {
        @Override
        public boolean isNegativeResult() {
            return false;
        }

        @Override
        public String message() {
            return "queued";
        }
    },

    Running {
        @Override
        public boolean isNegativeResult() {
            return false;
        }

        @Override
        public String message() {
            return "downloading";
        }
    },

    Paused {
        @Override
        public boolean isNegativeResult() {
            return false;
        }

        @Override
        public String message() {
            return "paused";
        }
    },

    /**
     * Canceled reports as non-negative, unlike the error states.
     */
    Canceled {
        @Override
        public boolean isNegativeResult() {
            return false;
        }

        @Override
        public String message() {
            return "canceled";
        }
    },

    DownloadError {
        @Override
        public boolean isNegativeResult() {
            return true;
        }

        @Override
        public String message() {
            return "error found";
        }
    },

    DownloadComplete {
        @Override
        public boolean isNegativeResult() {
            return false;
        }

        @Override
        public String message() {
            return "complete";
        }
    },

    RejectedOnDuplicate {
        @Override
        public boolean isNegativeResult() {
            return true;
        }

        @Override
        public String message() {
            return "already downloading";
        }
    },

    InvalidTask {
        @Override
        public boolean isNegativeResult() {
            return true;
        }

        @Override
        public String message() {
            return "invalid task";
        }
    };

    /**
     * Each constant overrides both methods, so a new constant must implement them too.
     */
    public abstract boolean isNegativeResult();
    public abstract String message();
}
