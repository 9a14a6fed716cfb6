window.mumu_sdk = window.mumu_sdk || {
    config: sdk_config_template,
    call: function (method, arg1, arg2) {
        alert(JSON.stringify({method: method, arg1: arg1 == null ? "" : String(arg1), arg2: arg2 == null ? "" : String(arg2)}));
    }
};
