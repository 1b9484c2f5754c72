package core;

/**
 * Supplies one dependency of the split install component.
 */
public interface InstanceProvider {
    Object provide();
}
