package unnamed;

/**
 * MenuScreen's superclass. MenuScreen keeps all its state static and uses nothing of it.
 */
public class ScreenBase {
}
