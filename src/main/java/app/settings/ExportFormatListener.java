/*
 * Callbacks that the export format dialog's host implements to receive either a chosen format or a
 * cancel.
 */
package app.settings;

public interface ExportFormatListener {
    void onCancel();

    void onFormatSelected(ExportFormat exportFormat);
}
