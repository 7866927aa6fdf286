/*
 * Runs on the UI thread after a scan returns rows: opens the fragment's extension choice dialog
 * with the collected set, then re-enables the scan button and hides the progress bar.
 */
package app.search;

import android.view.View;

import java.util.HashSet;

class ScanSuccessTask implements Runnable {
    final ExtensionScanner scanner;
    final HashSet<String> set;

    ScanSuccessTask(ExtensionScanner scanner, HashSet<String> set) {
        this.scanner = scanner;
        this.set = set;
    }

    @Override
    public void run() {
        scanner.fragment.showExtensionDialog(scanner.context, set);
        scanner.fragment.listButton.setEnabled(true);
        scanner.fragment.progress.setVisibility(View.GONE);
    }
}
