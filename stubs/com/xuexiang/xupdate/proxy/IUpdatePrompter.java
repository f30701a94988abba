// Stand-in for XUpdate's prompter (com.xuexiang.xupdate): told of a newer version.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdatePrompter {
    void showPrompt(UpdateEntity updateEntity);
}
