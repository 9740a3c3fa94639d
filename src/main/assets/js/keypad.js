// Glue between the ERP pages and the app's number keypad: a number field asks for the keypad when it gets the focus,
// and the app hands back what was typed through keypad.input(value).
var keypad = {
    input: function (value) {
        var el = document.activeElement;
        if (el && 'value' in el) el.value = value;
    }
};
document.addEventListener('focusin', function (e) {
    if (e.target.getAttribute && e.target.getAttribute('type') == 'number') android.keypShow();
});
