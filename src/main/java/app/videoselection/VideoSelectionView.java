package app.videoselection;

/**
 * The side of the selection presenter that its delegate is handed.
 */
interface VideoSelectionView {
}
