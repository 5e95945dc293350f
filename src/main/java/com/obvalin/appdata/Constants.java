package com.obvalin.appdata;

import android.content.Context;

/**
 * Holds the enums that pair app states with their server codes, colors and labels. Each enum with
 * a lookup scans its values and returns null for a code it does not know.
 */
public interface Constants {

    /** value is the job_status code the server uses; the label is the action button text. */
    enum TaskStatus {
        /**
         * Colors are framework holo resources, so they need no app resources.
         */
        ACCEPTED(1, android.R.color.holo_blue_dark, "Accept"),
        ACKNOWLEDGED(2, android.R.color.holo_purple, "Acknowledge"),
        STARTED(3, android.R.color.holo_orange_dark, "Start"),
        ARRIVED(4, android.R.color.holo_orange_light, "Arrived"),
        OK(5, android.R.color.holo_green_dark, "OK"),
        CANCELED(6, android.R.color.holo_red_dark, "Cancel"),
        SUCCESSFUL(7, android.R.color.holo_green_light, "Successful"),
        FAILED(8, android.R.color.holo_red_light, "Failed");

        public final int value;
        public final int colorResourceId;
        private final String active;

        TaskStatus(int value, int colorResourceId, String active) {
            this.value = value;
            this.colorResourceId = colorResourceId;
            this.active = active;
        }

        /**
         * The context is not read; the label is the fixed English text given above.
         */
        public String getActive(Context context) {
            return active;
        }

        /**
         * get(5) gives OK; 0 or 9 gives null.
         */
        public static TaskStatus get(int value) {
            for (TaskStatus status : values()) if (status.value == value) return status;
            return null;
        }
    }

    enum TASK_LINKING_STATUS {
        ONLY_TASK(1), FIRST_TASK(2), MIDDLE_TASK(3), LAST_TASK(4);

        public final int status;

        TASK_LINKING_STATUS(int status) {
            this.status = status;
        }

        public static TASK_LINKING_STATUS getLinkingStatusByValue(int value) {
            for (TASK_LINKING_STATUS s : values()) if (s.status == value) return s;
            return null;
        }
    }

    enum ActionEvent {
        UPDATING("Updating..."), SUCCESSFUL("Updated"), SUCCESSFULLY_UPLOADED("Uploaded"), FAILED("Failed"),
        LOADING("Loading..."), UPLOADING("Uploading..."), NONE("");

        private final String message;

        ActionEvent(String message) {
            this.message = message;
        }

        /**
         * Only the three in-progress states count as processing. NONE, SUCCESSFUL,
         * SUCCESSFULLY_UPLOADED and FAILED are all idle.
         */
        public boolean isProcessing() {
            return this == UPDATING || this == LOADING || this == UPLOADING;
        }

        public boolean isIdle() {
            return !isProcessing();
        }

        /**
         * The context is not read; NONE's message is empty.
         */
        public String getMessage(Context context) {
            return message;
        }
    }

    enum AvailableStatus {
        /**
         * Codes 3 and 4 mark a slot picked in the edit screen but not yet saved;
         * EditAvailabilityAdapter shows those faded.
         */
        AVAILABLE(0), UNAVAILABLE(1), BUSY(2), AVAILABLE_SELECTED(3), UNAVAILABLE_SELECTED(4);

        public final int status;

        AvailableStatus(int status) {
            this.status = status;
        }

        /**
         * An unknown code gives null, which EditAvailabilityAdapter's else branch shows as
         * unavailable.
         */
        public static AvailableStatus getStatusByCode(int code) {
            for (AvailableStatus s : values()) if (s.status == code) return s;
            return null;
        }

        public static int getStatus(AvailableStatus status) {
            return status.status;
        }
    }

    enum TaskType {
        DELIVERY, PICK_UP, APPOINTMENT, MOBILE_WORKFORCE
    }

    enum TaskSortingFilter {
        DEFAULT(0);

        public final int code;

        TaskSortingFilter(int code) {
            this.code = code;
        }
    }

    enum StripeField {
        DOCUMENT(1);

        public final int id;

        StripeField(int id) {
            this.id = id;
        }
    }
}
