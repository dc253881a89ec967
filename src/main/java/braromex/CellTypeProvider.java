package braromex;

/**
 * Tells a seek bar which clip index to report as the current one.
 */
public interface CellTypeProvider {

    int getCellType();
}
