/*
 * Exposes finalize publicly for every operation type.
 */
package com.renlelio.mkey.sof.operation;

public interface OperationApi extends BaseOperation {

	 @Override
	 void finalize();

}
