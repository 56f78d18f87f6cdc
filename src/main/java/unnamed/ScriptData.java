package unnamed;

public class ScriptData {
}
