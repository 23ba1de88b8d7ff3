// Stand-in for Compose's MutableState; Java so that both state.value and state.setValue(...) resolve.
package unnamed;

public interface yh0 {
    Object getValue();

    void setValue(Object value);
}
