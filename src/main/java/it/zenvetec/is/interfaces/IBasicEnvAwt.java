package it.zenvetec.is.interfaces;

/**
 * The graphical environment of a component. Nothing here calls it yet.
 */
public interface IBasicEnvAwt {
}
