package unnamed;

public class Actor extends Actor2 {
}
