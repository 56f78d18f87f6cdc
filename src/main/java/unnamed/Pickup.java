package unnamed;

public class Pickup extends Actor2 {
}
