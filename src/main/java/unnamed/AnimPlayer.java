package unnamed;

public class AnimPlayer {
}
