package unnamed;

public class Progress {
}
