// Stand-in for the Play Core split-install library's internal log tag (Play Core is served by
// Google's Maven repository, not Maven Central): the name its log lines carry.
package splitcore;

public class Tag {
    private final String name;

    public Tag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
