/*
 * Runs on the UI thread when a scan gets no rows: shows a nothing-found toast, re-enables the
 * fragment's scan button and hides its progress bar.
 */
package app.search;

import android.view.View;

import com.telrilio.mymedia.R;

import app.media.core.util.MediaUtils;

class ScanEmptyTask implements Runnable {
    final ExtensionScanner scanner;

    ScanEmptyTask(ExtensionScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        MediaUtils.showToast(scanner.context, R.string.nothing_found);
        scanner.fragment.listButton.setEnabled(true);
        scanner.fragment.progress.setVisibility(View.GONE);
    }
}
