package unnamed;

public class Sensors {
}
