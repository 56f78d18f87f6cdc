package unnamed;

public class Enemy extends Actor2 {
}
