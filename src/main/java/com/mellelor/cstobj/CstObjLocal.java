/*
 * Wraps one pending operation whose type is fixed at construction. Both classes are Serializable,
 * so the object can be passed in intents or bundles. App.setLocal holds the one currently being
 * saved.
 */
package com.mellelor.cstobj;

import com.mellelor.types.Enums;

import java.io.Serializable;

/**
 * Локальный объект: операция (создание, изменение, удаление), ожидающая отправки
 */
public class CstObjLocal implements Serializable
{
    private final Operation operation;

    public CstObjLocal(Enums.Operations type)
    {
        operation = new Operation(type);
    }

    public Operation getOperation()
    {
        return operation;
    }

    public static class Operation implements Serializable
    {
        private final Enums.Operations type;

        /**
         * Package-private, so outside this package an Operation is obtained only through
         * CstObjLocal.
         */
        Operation(Enums.Operations type)
        {
            this.type = type;
        }

        public Enums.Operations getType()
        {
            return type;
        }
    }
}
