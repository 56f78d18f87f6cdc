package unnamed;

public class AnimFrame {
}
