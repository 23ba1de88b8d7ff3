// Stand-in for Compose's MutableState; Java so that both state.value and state.setValue(...) resolve.
package unnamed;

public interface MutableState {
    Object getValue();

    void setValue(Object value);
}
