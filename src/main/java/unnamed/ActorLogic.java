package unnamed;

public class ActorLogic {
}
