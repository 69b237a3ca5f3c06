package eu.galnolix.ui;

/**
 * Module editing one entity item.
 */
public interface IItemModule extends IModule {

    void setEntityItem(Object id);

    void setParentModule(IModule parent);
}
