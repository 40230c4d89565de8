/*
 * Mirrors a FileDownloader task in the browser's download bar: each callback writes a status text
 * into hintView and sets the two buttons. While the task is pending or in progress, the first
 * button is disabled and the second enabled. Completion, pause, error and warning reverse that.
 * The browser is reached on every call by casting the owner's payload to WebViewActivity.
 */
package app.browser;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;

import app.browser2.WebViewActivity;
import app.menu.ActionClickListener;
import app.storage.FileUtils;
import n1mq.xaji.R;

/** Shows a download's progress in the download bar and resets its buttons when it ends. */
public final class ProgressListener extends FileDownloadListener {
    public final ActionClickListener owner;

    public ProgressListener(ActionClickListener owner) {
        this.owner = owner;
    }

    private WebViewActivity browser() {
        return (WebViewActivity) owner.payload;
    }

    private void show(String text, boolean running) {
        WebViewActivity browser = browser();
        browser.hintView.setText(text);
        browser.firstButton.setEnabled(!running);
        browser.secondButton.setEnabled(running);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        show(browser().getString(R.string.download_started), true);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // A known total shows a percentage: 512 of 2048 bytes gives 51200 / 2048 = 25%. The 100L
        // keeps soFarBytes * 100 from overflowing int on large files. A total of 0 or less shows
        // raw bytes, such as "512 B".
        show(totalBytes > 0 ? soFarBytes * 100L / totalBytes + "%" : soFarBytes + " B", true);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        WebViewActivity browser = browser();
        show(browser.getString(R.string.file_saved, task.getTargetFilePath()), false);
        // The media scanner is told about the saved file so that it shows up in the media store.
        FileUtils.scanFile(browser, new File(task.getTargetFilePath()));
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        show(browser().getString(R.string.download_paused), false);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        show(browser().getString(R.string.download_failed), false);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        show(browser().getString(R.string.download_failed), false);
    }
}
