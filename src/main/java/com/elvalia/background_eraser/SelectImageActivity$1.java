package com.elvalia.background_eraser;

/**
 * Holds its activity and has two empty callbacks. It does nothing when they fire.
 */
class SelectImageActivity$1 {
    final SelectImageActivity activity;

    SelectImageActivity$1(SelectImageActivity activity) {
        this.activity = activity;
    }

    public void onCancelled() {
    }

    public void onFinished() {
    }
}
