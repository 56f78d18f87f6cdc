package unnamed;

public class ScreenBase {
}
